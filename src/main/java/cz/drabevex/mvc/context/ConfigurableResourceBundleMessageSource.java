/*
 * Resource-bundle message source that loads bundles only from the classpath and can stop the
 * locale-less default bundle from being used.
 */
package cz.drabevex.mvc.context;

import java.util.List;
import java.util.Locale;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.util.Assert;

public class ConfigurableResourceBundleMessageSource extends ReloadableResourceBundleMessageSource
{
  @Override
  public void setBasenames(String... basenames)
  {
    // Dots become slashes before the prefix check, so messages.app gives classpath:messages/app. A
    // null entry fails Assert.notNull.
    String[] newBasenames = new String[basenames.length];
    for (int i = 0; i < basenames.length; i++)
    {
      Assert.notNull(basenames[i]);
      String basename = basenames[i].replace('.', '/');
      if (basename.startsWith("classpath:"))
      {
        newBasenames[i] = basename;
      }
      else
      {
        newBasenames[i] = "classpath:" + basename;
      }
    }
    super.setBasenames(newBasenames);
  }
  
  @Override
  protected List<String> calculateAllFilenames(String basename, Locale locale)
  {
    List<String> filenames = super.calculateAllFilenames(basename, locale);
    // With fallback off, the bare basename is dropped from the lookup list, so only
    // locale-specific files are read.
    if (!fallbackToDefaultLocale)
    {
      filenames.remove(basename);
    }
    return filenames;
  }
  
  public void setFallbackToDefaultLocale(boolean fallbackToDefaultLocale)
  {
    this.fallbackToDefaultLocale = fallbackToDefaultLocale;
  }
  
  private boolean fallbackToDefaultLocale = true;
}
