// Small replacement for the update-check library (org.lzh.framework.updatepluginlib), which no
// registry here serves: turns the body fetched from the update URL into an Update.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateParser {

    public abstract Update parse(String response) throws Exception;
}
