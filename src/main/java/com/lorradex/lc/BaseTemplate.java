package com.lorradex.lc;

import com.ads.render.RenderContext;
import com.lorradex.annotation.TemplateMeta;

/**
 * A set of ad layout templates. The renderer asks getTemplate for the layout description of a
 * template type; serves() tells whether the class is marked for a template code.
 */
public abstract class BaseTemplate {

    public abstract String getTemplate(RenderContext context, int codeId, int templateType);

    public boolean serves(int code) {
        TemplateMeta meta = getClass().getAnnotation(TemplateMeta.class);
        if (meta == null) {
            return false;
        }
        for (int version : meta.versions()) {
            if (version == code) {
                return true;
            }
        }
        return false;
    }
}
