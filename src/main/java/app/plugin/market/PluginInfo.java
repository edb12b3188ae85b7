/*
 * Holds the descriptive, file, download and version data of one plugin, filled through setters and
 * read back through getters with no checks. getDescription() builds the display title, adding the
 * cloud title for plugins of type "cloudPlugin", either directly or through a localized format
 * string. Identity rests on the package name alone, which both equals() and hashCode() use.
 * isChangedFrom() compares title, detail and version code with another entry to tell whether it
 * differs.
 */
package app.plugin.market;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.utils.StringUtil;

import java.util.List;
import java.util.Locale;

public final class PluginInfo
{
  private String brief;
  private String cloudTitle;
  private int downloads;
  private Drawable iconDrawable;
  private String iconUrl;
  private String key;
  private String osginVersion;
  private String packageName;
  private List<String> pictureIdList;
  private List<String> pictureNames;
  private String pluginApiVersion;
  private String pluginFileId;
  private String pluginFileName;
  private String pluginResName;
  private String price;
  private String resPackageName;
  /**
   * Stays 0 unless setSortOrder is called.
   */
  private int sortOrder = 0;
  private String supportDeviceModels;
  private String title;
  /**
   * Compared with "cloudPlugin" in getDescription() to decide whether the cloud title is added.
   */
  private String type;
  private int versionCode;
  private long version;
  private String versionInfo;

  private String detail;
  private List<String> detailDrawables;
  private String developer;

  public PluginInfo() {}

  public void setBrief(String paramString)
  {
    this.brief = paramString;
  }
  
  public void setDetail(String paramString)
  {
    this.detail = paramString;
  }
  
  /**
   * The list is stored by reference, so later changes made by the caller show through
   * getDetailDrawables().
   */
  public void setDetailDrawables(List<String> paramList)
  {
    this.detailDrawables = paramList;
  }
  
  public void setDeveloper(String paramString)
  {
    this.developer = paramString;
  }
  
  public void setDownloadPluginFileUrl(String paramString)
  {
    this.downloadPluginFileUrl = paramString;
  }
  
  public void setDownloadPluginResUrl(String paramString)
  {
    this.downloadPluginResUrl = paramString;
  }
  
  public void setSortOrder(int paramInt)
  {
    this.sortOrder = paramInt;
  }
  
  public void setDownloads(int paramInt)
  {
    this.downloads = paramInt;
  }
  
  public void setFileSize(long paramLong)
  {
    this.fileSize = paramLong;
  }
  
  public void setCloudTitle(String paramString)
  {
    this.cloudTitle = paramString;
  }
  
  public void setIconDrawable(Drawable paramDrawable)
  {
    this.iconDrawable = paramDrawable;
  } 
  
  public void setIconUrl(String paramString)
  {
    this.iconUrl = paramString;
  }
  
  public void setKey(String paramString)
  {
    this.key = paramString;
  }
  
  public void setPackageName(String paramString)
  {
    this.packageName = paramString;
  }
  
  public void setOsginVersion(String paramString)
  {
    this.osginVersion = paramString;
  }
  
  /**
   * Stored by reference like the other list setters; the caller's list and getPictureIdList()
   * share one object.
   */
  public void setPictureIdList(List<String> paramList)
  {
    this.pictureIdList = paramList;
  }
  
  public void setPluginApiVersion(String paramString)
  {
    this.pluginApiVersion = paramString;
  }
  
  public void setPluginFileId(String paramString)
  {
    this.pluginFileId = paramString;
  }
  
  public void setPluginFileName(String paramString)
  {
    this.pluginFileName = paramString;
  }
  
  public void setPluginResName(String paramString)
  {
    this.pluginResName = paramString;
  }
  
  public void setPrice(String paramString)
  {
    this.price = paramString;
  }
  
  public void setResPackageName(String paramString)
  {
    this.resPackageName = paramString;
  }
  
  public void setVersionCode(int paramInt)
  {
    this.versionCode = paramInt;
  }
  
  public void setSupportDeviceModels(String paramString)
  {
    this.supportDeviceModels = paramString;
  }
  
  public void setPictureNames(List<String> paramList)
  {
    this.pictureNames = paramList;
  }
  
  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
  
  public String getBrief()
  {
    return this.brief;
  }
  
  public void setType(String paramString)
  {
    this.type = paramString;
  }
  
  public String getDetail()
  {
    return this.detail;
  }
  
  public void setVersion(long paramLong)
  {
    this.version = paramLong;
  }
  
  public List<String> getDetailDrawables()
  {
    return this.detailDrawables;
  }
  
  public void setVersionInfo(String paramString)
  {
    this.versionInfo = paramString;
  }
  
  public String getDeveloper()
  {
    return this.developer;
  }
  
  /**
   * For type "cloudPlugin" with a non-empty cloudTitle, both titles are combined: without a
   * Context as "cloudTitle: title", so cloudTitle "Pack" and title "Frame" give "Pack: Frame", and
   * with a Context through a string resource pattern that gets cloudTitle and title as its two
   * arguments. Every other case returns title unchanged, which is null if it was never set.
   */
  public String getDescription(Context paramContext)
  {
    String displayTitle = this.title;
    if(paramContext == null)
    {
      if("cloudPlugin".equals(this.type))
      {
        if(!StringUtil.isEmptyString(this.cloudTitle))
        {
          displayTitle = this.cloudTitle + ": " + this.title;
        }
        else
        {
          displayTitle = this.title;
        }
      }
      else
        displayTitle = this.title;
      return displayTitle;
    }
    if("cloudPlugin".equals(this.type))
    {
      if(!StringUtil.isEmptyString(this.cloudTitle))
      {
        // The pattern comes from the Context's resources, while Locale.ENGLISH fixes the locale
        // used by the format call itself.
        displayTitle = String.format(Locale.ENGLISH, paramContext.getString(2131887463), new Object[]{this.cloudTitle, this.title});
      }
      else
        displayTitle = this.title;
    }
    else
      displayTitle = this.title;
    return displayTitle;
  }
  
  /**
   * Two entries are equal when their package names are equal; every other field is ignored, so
   * updated data for the same package counts as the same element in collections.
   */
  public boolean equals(Object paramObject)
  {
    if (this == paramObject)
      return true;
    if (!(paramObject instanceof PluginInfo))
      return false;

    return (((PluginInfo)paramObject).packageName.equals(this.packageName));
  }

  
  public String getDownloadPluginFileUrl()
  {
    return this.downloadPluginFileUrl;
  }
  
  public int getSortOrder()
  {
    return this.sortOrder;
  }
  
  public int getDownloads()
  {
    return this.downloads;
  }
  
  /**
   * Matches equals() by hashing only packageName, with 0 when it is null.
   */
  public int hashCode()
  {
    return packageName == null ? 0 : packageName.hashCode();
  }
  
  public long getFileSize()
  {
    return this.fileSize;
  }
  
  public String getCloudTitle()
  {
    return this.cloudTitle;
  }
  
  public Drawable getIconDrawable()
  {
    return this.iconDrawable;
  }
  
  public String getIconUrl()
  {
    return this.iconUrl;
  }
  
  public String getKey()
  {
    return this.key;
  }
  
  public String getPackageName()
  {
    return this.packageName;
  }
  
  public List<String> getPictureIdList()
  {
    return this.pictureIdList;
  }
  
  public String getPluginFileId()
  {
    return this.pluginFileId;
  }
  
  public String getPluginFileName()
  {
    return this.pluginFileName;
  }
  
  public String getPluginResName()
  {
    return this.pluginResName;
  }
  
  public String getPrice()
  {
    return this.price;
  }
  
  public String getResPackageName()
  {
    return this.resPackageName;
  }
  
  /**
   * Writes the fields in a single line for logs.
   */
  public String toString()
  {
    return "PluginInfo [type=" + this.type + ",pluginFileId=" + this.pluginFileId + ",packageName=" + this.packageName + ",resPackageName=" + null + ",title=" + this.title + ",price=" + this.price + ",developer=" + this.developer + ",fileSize=" + this.fileSize + ",iconUrl=" + this.iconUrl + ",pictureIdList=" + this.pictureIdList + ",downloadPluginFileUrl=" + this.downloadPluginFileUrl + ",pluginFileName=" + this.pluginFileName + ",pluginResName=" + this.pluginResName + ",downloadPluginResUrl=" + this.downloadPluginResUrl + ",brief=" + this.brief + ",detail=" + this.detail + ",version=" + this.version + ",versionInfo=" + this.versionInfo + ",downloads=" + this.downloads + ",pluginApiVersion=" + this.pluginApiVersion + ",osginVersion=" + this.osginVersion + ",key=" + this.key + ",supportDeviceModels=" + this.supportDeviceModels + ",iconDrawable=" + this.iconDrawable + ",detailDrawables=" + this.detailDrawables + "]";
  }

  public int getVersionCode()
  {
    return this.versionCode;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public long getVersion()
  {
    return this.version;
  }
  
  public String getVersionInfo()
  {
    return this.versionInfo;
  }
  
  /**
   * A null argument counts as unchanged. With the flag set only the titles are compared; otherwise
   * a differing title, detail or versionCode counts, so the same title and detail with versionCode
   * 3 against 2 returns true.
   */
  public boolean isChangedFrom(PluginInfo paramPluginInfo, boolean paramBoolean)
  {
    if (paramPluginInfo == null)
      return false;

    if (paramBoolean)
      return (!this.title.equals(paramPluginInfo.title));

    if ((this.title.equals(paramPluginInfo.title)) && (this.detail.equals(paramPluginInfo.detail)) && (this.versionCode == paramPluginInfo.versionCode))
      return false;

    return (true);
  }

  /**
   * fileSize and the two download URLs are ordinary instance fields declared last and set through
   * setFileSize, setDownloadPluginFileUrl and setDownloadPluginResUrl.
   */
  private long fileSize;
  private String downloadPluginFileUrl;
  private String downloadPluginResUrl;
}
