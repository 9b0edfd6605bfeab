/*
 * Service entry that creates a KnimeExtension for a given mediator and reports that class's
 * canonical name as the main class.
 */
package de.caldenia.ext.knime;

import de.caldenia.base.Mediator;
import de.caldenia.ext.Extension;
import de.caldenia.ext.ExtensionService;

public class KnimeExtensionService implements ExtensionService {

  @Override
  public Extension makeExtension(Mediator m) {
    return new KnimeExtension(m);
  }

  @Override
  public String getMainClassName() {
    return KnimeExtension.class.getCanonicalName();
  }

}
