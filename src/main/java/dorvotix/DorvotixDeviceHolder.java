package dorvotix;

import com.huawei.dmsdpsdk.DMSDPDevice;

public final class DorvotixDeviceHolder
{
    public DorvotixDeviceHolder()
    {
        throw null;
    }

    /**
     * Returns false for null and for any object that is not a DorvotixDeviceHolder.
     */
    @Override
    public final boolean equals(Object param)
    {
        if (param == null)
        {
            return false;
        }
        if (param instanceof DorvotixDeviceHolder)
        {
            throw null;
        }
        return false;
    }

    public final DMSDPDevice getDevice()
    {
        return null;
    }

    @Override
    public final int hashCode()
    {
        throw null;
    }
}
