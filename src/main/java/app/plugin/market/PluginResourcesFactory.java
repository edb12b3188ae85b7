/*
 * Builds Resources over a given AssetManager, reusing the display metrics and configuration of the
 * stored Context's own resources, so the new Resources share its screen metrics and configuration.
 */
package app.plugin.market;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

public final class PluginResourcesFactory
{
  private Context context;
  
  public PluginResourcesFactory(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public Resources createResources(AssetManager paramAssetManager)
  {
    Resources localResources1 = this.context.getResources();
    Resources localResources2 = new Resources(paramAssetManager, localResources1.getDisplayMetrics(), localResources1.getConfiguration());
    return (localResources2);
  }
}
