package app.timing;

import androidx.annotation.NonNull;

import app.perf.PerformanceDataBase;

/**
 * 记录带文本标签的计时数据
 */
public final class LabelHolder extends PerformanceDataBase
{
    /**
     * 文本标签
     */
    private String text;

    /**
     * 获取文本标签
     *
     * @return 文本标签
     */
    public String getText()
    {
        // Null until setText is called; setText requires a non-null label, so once set this never
        // returns null.
        return text;
    }

    /**
     * 设置文本标签
     *
     * @param aText 文本标签
     */
    public void setText(@NonNull String aText)
    {
        text = aText;
    }

    /**
     * 副标题
     */
    private String subtitle;

    /**
     * 描述
     */
    private String description;

    /**
     * 获取副标题
     *
     * @return 副标题
     */
    public String getSubtitle()
    {
        return subtitle;
    }

    /**
     * 设置副标题
     *
     * @param aSubtitle 副标题
     */
    public void setSubtitle(String aSubtitle)
    {
        subtitle = aSubtitle;
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * 设置描述
     *
     * @param aDescription 描述
     */
    public void setDescription(String aDescription)
    {
        description = aDescription;
    }
}
