/*
 * Holds one received JPEG plus the metadata that PostPictureHandler gathers for it, so that
 * savePicture can read everything from one object: header size, file name and title, frame number,
 * image id, staged flag and stage code. Only the byte array is fixed at construction. Every other
 * field keeps its default (null, 0 or false) until a setter runs.
 */
package unnamed;

public final class PictureData {
    private final byte[] jpeg;
    private String title;
    private String fileName;
    private int frameNum;
    private boolean isStageCapture;
    private int width;
    private int height;
    private String imageId;
    /**
     * PostPictureHandler stores its derived stage code here (80, 81, 100 or 101), not the raw flag
     * from the bundle.
     */
    private int cloudPhotoAlgoParam = 0;

    public int getCloudPhotoAlgoParam() {
        return cloudPhotoAlgoParam;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public int getHeight() {
        return height;
    }

    public String getImageId() {
        return imageId;
    }

    public byte[] getJpeg() {
        return jpeg;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public boolean isStageCapture() {
        return isStageCapture;
    }

    public void setCloudPhotoAlgoParam(int cloudPhotoAlgoParam) {
        this.cloudPhotoAlgoParam = cloudPhotoAlgoParam;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setStageCapture(boolean isStageCapture) {
        this.isStageCapture = isStageCapture;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public PictureData(byte[] jpeg) {
        this.jpeg = jpeg;
    }
}
