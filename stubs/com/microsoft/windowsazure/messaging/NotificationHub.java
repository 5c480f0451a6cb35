// Plain stand-in for the Azure Notification Hub client: keeps the template registrations in memory, by device handle.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationHub {

    public record Registration(String templateName, String template, List<String> tags) {}

    public static final Map<String, Registration> registrations = new ConcurrentHashMap<>();

    /**
     * The arguments are ignored and registrations stay in this process, while the Azure client
     * sends them to the hub.
     */
    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
    }

    public void registerTemplate(String pnsHandle, String templateName, String template, String... tags) throws Exception {
        registrations.put(pnsHandle, new Registration(templateName, template, Arrays.asList(tags)));
    }

    public void unregisterAll(String pnsHandle) throws Exception {
        registrations.remove(pnsHandle);
    }
}
