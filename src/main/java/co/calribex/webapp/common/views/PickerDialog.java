package co.calribex.webapp.common.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Arrays;

import co.calribex.webapp.R;
import co.calribex.webapp.prefs.SystemPrefs;

/**
 * Dialog that slides up from the bottom with the layout given to setLayoutRes. In the city picker
 * layout (layout_picker) the picked city is stored under the prefs key "currentCity".
 */
public class PickerDialog extends DialogFragment implements View.OnClickListener {

    private static final String KEY_LAYOUT = "layoutRes";

    private NumberPickerView cityPicker;

    public static PickerDialog newInstance() {
        PickerDialog dialog = new PickerDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * Kept in the arguments, so a recreated dialog shows the same layout.
     */
    public PickerDialog setLayoutRes(int layoutResId) {
        getArguments().putInt(KEY_LAYOUT, layoutResId);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(getActivity()).inflate(getArguments().getInt(KEY_LAYOUT), null);
        dialog.setContentView(content);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Slides in from and out to the bottom edge.
        window.setWindowAnimations(android.R.style.Animation_InputMethod);

        cityPicker = (NumberPickerView) content.findViewById(R.id.picker_city);
        // The picker starts on the stored city.
        String[] cities = getResources().getStringArray(R.array.view_picker_cities);
        int index = Arrays.asList(cities).indexOf(SystemPrefs.getInstance().getString("currentCity", ""));
        cityPicker.setValue(Math.max(0, index));
        content.findViewById(R.id.tv_picker_cancel).setOnClickListener(this);
        content.findViewById(R.id.tv_picker_ok).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width along the bottom edge.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_picker_ok:
                SystemPrefs.getInstance().putString("currentCity", cityPicker.getContentByCurrValue());
                dismiss();
                break;
            case R.id.tv_picker_cancel:
                dismiss();
                break;
        }
    }
}
