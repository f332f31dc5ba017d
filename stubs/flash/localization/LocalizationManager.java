package flash.localization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the debugger library's localization: asks its localizers in the order they were
 * added and fills ${name} placeholders from a map.
 */
public class LocalizationManager
{
	private final List<ILocalizer> fLocalizers = new ArrayList<ILocalizer>();

	public void addLocalizer(ILocalizer localizer)
	{
		fLocalizers.add(localizer);
	}

	public String getLocalizedTextString(String key)
	{
		return getLocalizedTextString(key, Collections.emptyMap());
	}

	/**
	 * Returns null when no localizer knows the key.
	 */
	public String getLocalizedTextString(String key, Map parameters)
	{
		for (ILocalizer localizer : fLocalizers) {
			String text = localizer.getLocalizedTextString(key);
			if (text != null) {
				for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					text = text.replace("${" + entry.getKey() + "}", String.valueOf(entry.getValue()));
				}
				return text;
			}
		}
		return null;
	}
}
