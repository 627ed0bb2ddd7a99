/*
 * Shows one image full screen in a zoomable PhotoView. newInstance stores the image address in the
 * arguments and onCreate reads it back. The first onCreateView inflates the layout, finds the
 * view, loads the image and installs a tap listener that closes the host activity. The inflated
 * view is kept in rootView and handed back on later onCreateView calls instead of being rebuilt.
 */
package co.calribex.webapp.module.avatar.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;

import com.d.a.b;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图显示fragment
 */
public class PhotoFragment extends Fragment {

    private PhotoView photoView;
    private String imageUrl;

    private View rootView;

    /**
     * The address travels in the arguments bundle under "imageUrl", so onCreate can read it back
     * under the same key.
     */
    public static PhotoFragment newInstance(String imageUrl){
        Bundle bundle = new Bundle();
        PhotoFragment photoFragment = new PhotoFragment();
        bundle.putString("imageUrl",imageUrl);
        photoFragment.setArguments(bundle);
        return photoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments imageUrl is null, and that null is what loadImage passes on.
        imageUrl = getArguments()!=null?getArguments().getString("imageUrl"):null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // 如果rootView为null就新建一个rootView对象
            rootView = inflater.inflate(R.layout.fragment_photoview, container, false);
            initView();
            loadImage();
            setListener();
        }else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again; initView, loadImage and setListener are not
            // repeated on this path.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // 把当前的rootView从父控件中移除
                parent.removeView(rootView);
            }
        }
        // 需要返回view
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        b.a(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        b.b(getActivity().getLocalClassName());
    }

    private void initView(){
        photoView = (PhotoView) rootView.findViewById(R.id.iv_content);
    }

    private void loadImage(){
        GlideImageLoader.getInstance().loadCenterCrop(getActivity(), imageUrl, photoView);
    }

    private void setListener(){
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }

            public void onOutsidePhotoTap() {

            }
        });
    }
}
