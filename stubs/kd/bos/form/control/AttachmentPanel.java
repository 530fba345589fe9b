// Stand-in for the Kingdee Cosmic platform: the attachment panel of a form, holding the files the user uploaded.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachmentData;
    }

    /** The user uploads a file by name. */
    public void upload(String name) {
        Map<String, Object> file = new HashMap<>();
        file.put("name", name);
        attachmentData.add(file);
    }
}
