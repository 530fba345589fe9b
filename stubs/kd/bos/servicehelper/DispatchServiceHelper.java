// Stand-in for the Kingdee Cosmic platform: calls an app's business service, whose class services.properties names by app.service.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public class DispatchServiceHelper {
    /**
     * This stub ignores cloudId and builds a new instance per call; the platform routes by cloudId
     * and appId to the app's service.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        Properties services = new Properties();
        try (InputStream in = DispatchServiceHelper.class.getResourceAsStream("/services.properties")) {
            if (in != null) {
                services.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String className = services.getProperty(appId + "." + serviceName);
        if (className == null) {
            throw new IllegalStateException("没有服务: " + appId + "." + serviceName);
        }
        try {
            Class<?> type = Class.forName(className);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(type.getDeclaredConstructor().newInstance(), paras);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + methodName, e);
        }
        throw new IllegalStateException("没有服务方法: " + className + "." + methodName);
    }
}
