package app.nordaren;

/**
 * Applies the translation for the given rotation degree to the preview container.
 */
final class RotationRunnable implements Runnable {
    final StoryPreviewView parent;
    final int degree;

    RotationRunnable(StoryPreviewView previewView, int degree) {
        parent = previewView;
        this.degree = degree;
    }

    @Override
    public final void run() {
        // The size is read when the runnable runs, so it reflects the container's layout at that
        // time.
        int height = parent.container.getHeight();
        int width = parent.container.getWidth();
        // 0 at 0/180 degrees, 1 at 90/270 degrees
        final float rate = 1.0F - Math.abs(90.0F - degree % 180) / 90.0F;
        // Example: at 90 degrees the rate is 1, so a 1000x600 container shifts by an amount
        // derived from half its width minus height, 200.
        parent.container.setTranslationY(StoryPreviewView.computeTranslation(parent, rate, (width - height) * 0.5f));
        StoryPreviewView.applyPreviewTranslation(parent, degree, width, height, rate);
    }
}
