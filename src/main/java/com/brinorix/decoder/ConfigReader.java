/*
 * Keeps key/value settings in a Properties object loaded from a file path. Values are read with
 * getProperty, which gives an empty string for a missing key, changed with setProperty and written
 * back with save. Failures to open, read or write are only printed.
 */
package com.brinorix.decoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigReader
{
  public Properties dbProps = new Properties();
  private String propFilename = "";
  
  public ConfigReader() {}
  
  public ConfigReader(String strFile)
  {
    // If the file cannot be opened, is stays null, load then fails, and the catch below prints a
    // message, leaving dbProps empty.
    InputStream is = null;
    try
    {
      is = new FileInputStream(strFile);
    }
    catch (FileNotFoundException ex)
    {
      System.out.println(ex.getMessage());
    }
    this.propFilename = strFile;
    try (InputStream in = is)
    {
      this.dbProps.load(in);
    }
    catch (Exception e)
    {
      System.err.println("Can't read the properties file. Make sure " + strFile + " is in the CLASSPATH");
    }
  }
  
  public String getProperty(String strProp)
  {
    return this.dbProps.getProperty(strProp, "");
  }
  
  public void setProperty(String key, String strProp)
  {
    this.dbProps.setProperty(key, strProp);
  }
  
  public void save(String strFile)
  {
    try (OutputStream out = new FileOutputStream(strFile))
    {
      this.dbProps.store(out, "");
    }
    catch (Exception e)
    {
      System.out.println("File not found for write");
    }
  }
}
