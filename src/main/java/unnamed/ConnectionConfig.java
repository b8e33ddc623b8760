package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Loads and stores the connection settings.
 */
public final class ConnectionConfig
{
	/**
	 * The sole instance of this class.
	 */
	private static ConnectionConfig instance = null;
	
	/**
	 * The properties loaded from the configuration file.
	 */
	private Properties properties = null;
	
	/**
	 * Constructor; reads the properties from the file and stores them here.
	 * @throws IOException If the file cannot be read.
	 */
	private ConnectionConfig() throws IOException
	{
		this.properties = new Properties();
		
		// Loaded from the classpath, not the file system.
		URL pathToFile = this.getClass().getResource("/config/connections.properties");
		try (InputStream in = pathToFile.openStream())
		{
			this.properties.load(in);
		}
	}
	
	/**
	 * Gives access to the sole instance of this class.
	 * @return An instance of this class which contains the properties read from the configuration file.
	 */
	public static ConnectionConfig getInstance()
	{
		// Created lazily on first call. On IOException the instance stays null, null is returned,
		// and the next call tries again.
		if (instance == null)
		{
			try
			{
				instance = new ConnectionConfig();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return instance;
	}
	
	/**
	 * Gets a numeric property.
	 * @param key The name of the property to get.
	 * @return The property parsed as an integer, or 0 if it is not set.
	 */
	public final int getInt(String key)
	{
		// A missing key parses the default "0" and returns 0. A non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(properties.getProperty(key, "0"));
	}
	
	/**
	 * Gets a string property.
	 * @param key The name of the property to get.
	 * @return The property data.
	 */
	public final String getString(String key)
	{
		// Returns null when the key is unset.
		return properties.getProperty(key, null);
	}
}
