// Stand-in for the Kingdee Cosmic platform: resource texts; here the Chinese text itself, formatted with its args.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String resourceId, String project) {
        return new kd.bos.dataentity.entity.LocaleString(text);
    }
}
