package co.calribex.webapp.common.views.viewpagerbanner.holder;

/**
 * Hands ConvenientBanner the BannerViewFactory for a page.
 */
public interface HolderCreator<H> {

    H createHolder();
}
