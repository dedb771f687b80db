// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model.visual;

import java.util.ArrayList;
import java.util.List;

public class VisualRulePackage implements IVisualRulePackage {

    private String systemName;
    private String displayName;
    private String description;
    private String previousSystemName;
    private String ruleEngineInstanceName;
    private String state;
    private List<String> imports = new ArrayList<>();
    private List<IRule> rules = new ArrayList<>();

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreviousSystemName() {
        return previousSystemName;
    }

    public void setPreviousSystemName(String previousSystemName) {
        this.previousSystemName = previousSystemName;
    }

    public String getRuleEngineInstanceName() {
        return ruleEngineInstanceName;
    }

    public void setRuleEngineInstanceName(String ruleEngineInstanceName) {
        this.ruleEngineInstanceName = ruleEngineInstanceName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<String> getImports() {
        return imports;
    }

    public void setImports(List<String> imports) {
        this.imports = imports;
    }

    public List<IRule> getRules() {
        return rules;
    }

    public void setRules(List<IRule> rules) {
        this.rules = rules;
    }
}
