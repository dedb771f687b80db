// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model.textual;

import org.ow2.jasmine.rules.manager.model.IRulePackage;

public interface ITextualRulePackage extends IRulePackage {
}
