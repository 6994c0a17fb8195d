/*
 * Loads properties from exactly one source, either a file or a map, and prefixes every name on
 * lookup. Both the constructors and Spring call afterPropertiesSet, which checks the source,
 * creates the placeholder helper, loads the values and, if asked, registers the file with its own
 * monitor. A reported file change reloads by swapping in a newly loaded Properties object. destroy
 * unregisters the file and stops the monitor. Unknown names make getPropertyOrThrow and
 * placeholder replacement throw IllegalArgumentException.
 */
package com.branovex.spring.util;

import com.branovex.drmtoday.util.file.FileMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Simple properties file loader and monitor which is not taking any effort in thread protection! Not for production use!
 */
public class PropertyServiceSingleSource extends AbstractPropertyService implements PropertyService, InitializingBean, DisposableBean, BeanNameAware
{
  private       Logger logger                              = LoggerFactory.getLogger(PropertyServiceSingleSource.class);

  /**
   * Each instance creates and owns its own monitor, which destroy stops.
   */
  private final FileMonitor fileMonitor = new FileMonitor(2, 5);

  /**
   * Stays null until the first load, so lookups before afterPropertiesSet throw
   * NullPointerException. Each load replaces it whole.
   */
  private Properties properties;

  private File propertyFile;

  private Map<String, String> propertyMap;

  /**
   * Set only on the first file load and then kept, so it only decides whether the initial loading
   * message is logged.
   */
  private long lastTimeStamp = 0;

  /**
   * Put before every looked-up name, so prefix "db." and name "url" read key "db.url".
   * afterPropertiesSet requires it to be non-null; the non-Spring constructors turn null into "".
   */
  private String propertyPrefix;
  private boolean watchFile = false;

  private PropertyPlaceholderHelper placeholderHelper;

  public void setPropertyFile(File propertyFile)
  {
    this.propertyFile = propertyFile;
  }

  public void setPropertyMap(Map<String, String> propertyMap)
  {
    this.propertyMap = propertyMap;
  }

  @Required
  public void setPropertyPrefix(String propertyPrefix)
  {
    this.propertyPrefix = propertyPrefix;
  }

  public void setWatchFile(boolean watchFile)
  {
    this.watchFile = watchFile;
  }

  /**
   * No-arg constructor for Spring
   */
  public PropertyServiceSingleSource()
  {
    //noop
  }

  PropertyServiceSingleSource(final File propertyFile, final boolean watchFile) throws Exception
  {
    this(null, propertyFile, watchFile);
  }

  PropertyServiceSingleSource(final String propertyPrefix, final File propertyFile, final boolean watchFile) throws Exception
  {
    Validate.isTrue(propertyFile.exists(), "propertyFile does not exist! " + propertyFile.getAbsolutePath());
    this.propertyPrefix = propertyPrefix == null ? "" : propertyPrefix;
    this.propertyFile = propertyFile;
    this.watchFile = watchFile;
    afterPropertiesSet();
  }

  PropertyServiceSingleSource(final Map<String, String> propertyMap)
  {
    this(null, propertyMap);
  }

  PropertyServiceSingleSource(final String propertyPrefix, final Map<String, String> propertyMap)
  {
    Validate.notEmpty(propertyMap, "propertyMap is null or empty!");
    this.propertyPrefix = propertyPrefix == null ? "" : propertyPrefix;
    this.propertyMap = propertyMap;
    try {
      // Wraps the checked exception from afterPropertiesSet so this constructor declares none.
      afterPropertiesSet();
    } catch (Exception e) {
      //this should never occur!
      throw new IllegalArgumentException("Error while adding property map", e);
    }
  }

  /**
   * Returns the property for the given name
   *
   * @param placeholderName the full placeholder name extracted from the parsed template, never null
   *
   * @return the property
   *
   * @throws IllegalArgumentException if property is not set
   */
  @Override
  public String resolvePlaceholder(final String placeholderName)
  {
    // As the resolver used for replacement, this throws on the first unknown name instead of
    // leaving the placeholder in place.
    return getPropertyOrThrow(placeholderName);
  }

  @Override
  public String getProperty(final String propertyName)
  {
    return getProperty_(propertyName);
  }

  /**
   * @param propertyName the property to check, never null
   *
   * @return the property
   *
   * @throws IllegalArgumentException if property is not set
   */
  @Override
  public String getPropertyOrThrow(final String propertyName) throws IllegalArgumentException
  {
    String property = getProperty(propertyName);
    if (property == null) {
      final String propFile;
      if (propertyFile == null) {
        propFile = "[FROM_MAP_ONLY]";
      } else {
        propFile = propertyFile.getAbsolutePath();
      }
      final String propMap;
      if (propertyMap == null) {
        propMap = "[FROM_FILE_ONLY]";
      } else {
        propMap = propertyMap.toString();
      }
      // With prefix "db." and name "url" from file a.properties, the message reads "Property
      // 'db.url' not found in file '<absolute path>' or map '[FROM_FILE_ONLY]'".
      throw new IllegalArgumentException("Property '" + propertyPrefix + propertyName + "' not found in file '" +
          propFile + "' or map '" + propMap + "'");
    }
    return property;
  }

  @Override
  public void afterPropertiesSet() throws Exception
  {
    // Passes only when exactly one of file or map is set; both set or neither set fails.
    Validate.isTrue((propertyFile == null && propertyMap != null) || (propertyFile != null && propertyMap == null), "Multiple property sources provided!");
    Validate.notNull(propertyPrefix, "propertyPrefix is null!");
    placeholderHelper = new PropertyPlaceholderHelper(PROP_START, PROP_END);
    loadProperties();
    if (watchFile) {
      if (propertyFile != null) {
        // Only a file source is watched; for a map source, watchFile has no effect.
        fileMonitor.addFile(this, propertyFile);
      }
    }
  }

  @Override
  public void destroy() throws Exception
  {
    if (watchFile) {
      fileMonitor.removeFile(this, propertyFile);
    }
    // Stopped in every case, since each instance owns its monitor.
    fileMonitor.stop();
  }

  @Override
  public void setBeanName(final String name)
  {
    // Renames the logger to include the bean name, so bean "props" logs as
    // com.branovex.spring.util.PropertyServiceSingleSource[props].
    this.logger = LoggerFactory.getLogger(PropertyServiceSingleSource.class.getName() + "[" + name + "]");
  }

  @Override
  public String replacePropertyPlaceholders(final String value)
  {
    String found;
    if (value != null) {
      // Needs afterPropertiesSet to have run, since the helper is created there.
      found = placeholderHelper.replacePlaceholders(value, this);
    } else {
      found = value;
    }
    return found;
  }

  @Override
  protected void finalize() throws Throwable
  {
    // Stops the monitor when an instance is collected without an explicit destroy.
    destroy();
    super.finalize();
  }

  @Override
  protected void onFileChangeFinished(final File file)
  {
    logger.info("Reloading property file: {}", file.getAbsolutePath());
    try {
      // Only IOException is caught here, so the previous values stay in use. A file that vanished
      // or became unreadable fails validation with IllegalArgumentException, which propagates out
      // of this method.
      loadProperties();
    } catch (IOException e) {
      logger.error("Error while reloading property file: " + file.getAbsolutePath(), e);
    }
  }

  private String getProperty_(String propertyName)
  {
    final String propKey = propertyPrefix + propertyName;
    // Uses get rather than getProperty, so a missing key gives null and no defaults apply. The
    // cast holds because both the file loader and the map copy store strings.
    final String value = (String) properties.get(propKey);
    logger.debug("::getProperty_: key={} value={}", propKey, value);
    return value;
  }

  private void loadProperties() throws IOException
  {
    if (propertyFile != null) {
      Validate.notNull(propertyFile, "propertyFile is null!");
      Validate.isTrue(propertyFile.exists(), "propertyFile does not exist: " + propertyFile.getAbsolutePath());
      Validate.isTrue(propertyFile.canRead(), "propertyFile is not readable: " + propertyFile.getAbsolutePath());
      if (lastTimeStamp == 0) {
        logger.info("Loading property file: {}", propertyFile.getAbsolutePath());
        lastTimeStamp = propertyFile.lastModified();
      }
      final Properties props = new Properties();
      // Values are loaded into a new object and assigned only after the stream is read and closed,
      // so lookups see the old set until the load completes.
      final FileInputStream is = new FileInputStream(propertyFile);
      try {
        props.load(is);
      } finally {
        is.close();
      }
      properties = props;
    } else {
      // The map is copied at load time, so later edits to the passed map do not show through.
      // Because Properties is a Hashtable, a null key or value in the map makes putAll throw
      // NullPointerException.
      properties = new Properties();
      properties.putAll(propertyMap);
    }
  }
}
