/*
 * Registers the script recorder: makeExtension builds a ScriptRecorderExtension only when
 * Mediator.DEVEL_MODE is set and returns null otherwise.
 */
package de.caldenia.ext.script;

import de.caldenia.base.Mediator;
import de.caldenia.ext.Extension;
import de.caldenia.ext.ExtensionService;

public class ScriptRecorderExtensionService implements ExtensionService {

  @Override
  public Extension makeExtension(Mediator mediator) {
    return Mediator.DEVEL_MODE ? new ScriptRecorderExtension(mediator) : null;
  }

  @Override
  public String getMainClassName() {
    return ScriptRecorderExtension.class.getCanonicalName();
  }

}
