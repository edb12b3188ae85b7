package com.huawei.camera.ui.page;

/**
 * An empty page that forwards back presses to the wrapped page.
 */
public class FrontTimerEmptyPage extends EmptyPage {
    public FrontTimerEmptyPage(Page page) {
        super(page);
    }

    @Override
    public boolean onBackPressed() {
        // Unlike EmptyPage, back presses go to the wrapped page; the result is false when there is
        // none.
        return mPage != null && mPage.onBackPressed();
    }
}
