/*
 * A FreeMarker view that reuses an injected configuration when there is one. Otherwise it takes
 * the detected FreeMarkerConfig, widens that config's template lookup to the classpath root, and
 * adopts its configuration and taglib factory.
 */
package org.bi.webbace.util;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.ext.jsp.TaglibFactory;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfig;
import org.springframework.web.servlet.view.freemarker.FreeMarkerView;

public class MyFreeMarkerView extends FreeMarkerView {
    private TaglibFactory taglibFactory;

    @Override
    protected void initServletContext(ServletContext servletContext)
            throws BeansException {
        if (this.getConfiguration() != null) {
            this.taglibFactory = new TaglibFactory(servletContext);
        } else {
            FreeMarkerConfig config = autodetectConfiguration();
            ClassTemplateLoader ctl = new ClassTemplateLoader(this.getClass(),"/");
            TemplateLoader tl = config.getConfiguration().getTemplateLoader();
            // The existing loader comes first, so it wins when both locations hold a template of
            // the same name. The change is made on the detected configuration object itself, so
            // every view sharing it sees the classpath fallback too.
            TemplateLoader[] loaders = { tl,ctl};
            MultiTemplateLoader mtl = new MultiTemplateLoader(loaders);
            config.getConfiguration().setTemplateLoader(mtl);
            this.setConfiguration(config.getConfiguration());
            this.taglibFactory = config.getTaglibFactory();
        }
    }
}
