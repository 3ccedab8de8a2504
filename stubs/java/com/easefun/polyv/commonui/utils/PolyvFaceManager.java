// Stand-in for the Polyv live SDK class PolyvFaceManager (not served by any registry): maps chat face tokens like "[微笑]" to drawables; the SDK's face images are not carried, so no token is known.
package com.easefun.polyv.commonui.utils;

import java.util.HashMap;
import java.util.Map;

public class PolyvFaceManager {

    private static final PolyvFaceManager INSTANCE = new PolyvFaceManager();

    private final Map<String, Integer> faces = new HashMap<>();

    public static PolyvFaceManager getInstance() {
        return INSTANCE;
    }

    /** @return the drawable id of the face token, or -1 when it is not a known face. */
    public int getFaceId(String key) {
        Integer id = faces.get(key);
        return id == null ? -1 : id;
    }
}
