/*
 * Holds two capture request builders fixed by the constructor; the getters return them as given,
 * with no null checks and no setters.
 */
package app.preview.surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;

public final class RequestBuilderPair
{
    private CaptureRequestBuilder firstBuilder;
    private CaptureRequestBuilder secondBuilder;
    public RequestBuilderPair(CaptureRequestBuilder firstBuilder, CaptureRequestBuilder secondBuilder)
    {
        this.firstBuilder = firstBuilder;
        this.secondBuilder = secondBuilder;
    }
    public CaptureRequestBuilder getSecondBuilder()
    {
        return secondBuilder;
    }
    public CaptureRequestBuilder getFirstBuilder()
    {
        return firstBuilder;
    }
}
