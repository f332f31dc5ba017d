package flash.tools.debugger;

import flash.localization.ILocalizer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the debugger library's localizer: looks keys up in the properties bundle that the
 * prefix names ("a.b.c." reads a/b/c.properties).
 */
public class DebuggerLocalizer implements ILocalizer
{
	private final ResourceBundle fBundle;

	public DebuggerLocalizer(String prefix)
	{
		String name = prefix.endsWith(".") ? prefix.substring(0, prefix.length() - 1) : prefix;
		fBundle = ResourceBundle.getBundle(name);
	}

	public String getLocalizedTextString(String key)
	{
		try {
			return fBundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
