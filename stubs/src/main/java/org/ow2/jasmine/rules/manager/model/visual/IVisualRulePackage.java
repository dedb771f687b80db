// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model.visual;

import java.util.List;

import org.ow2.jasmine.rules.manager.model.IRulePackage;

public interface IVisualRulePackage extends IRulePackage {

    void setSystemName(String systemName);

    void setDisplayName(String displayName);

    void setDescription(String description);

    void setPreviousSystemName(String previousSystemName);

    void setRuleEngineInstanceName(String ruleEngineInstanceName);

    void setState(String state);

    List<String> getImports();

    void setImports(List<String> imports);

    List<IRule> getRules();

    void setRules(List<IRule> rules);
}
