package flash.localization;

/**
 * Stand-in for the debugger library's localization: a source of localized strings.
 */
public interface ILocalizer
{
	/**
	 * Returns the text for the key, or null when this localizer has none.
	 */
	String getLocalizedTextString(String key);
}
