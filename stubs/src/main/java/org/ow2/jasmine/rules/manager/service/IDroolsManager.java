// Stand-in for the maker's rule manager service.
package org.ow2.jasmine.rules.manager.service;

import java.util.List;

import org.ow2.jasmine.rules.manager.model.IRulePackage;

public interface IDroolsManager {

    enum State {
        RUNNING, STOPPED
    }

    void start();

    void stop();

    State getState();

    List<String> getDeployedPackagesNames();

    IRulePackage[] getRulePackages();

    IRulePackage getRulePackage(String systemName);

    RulePackageSaveReport commitRulePackageChanges(IRulePackage rulePackage);

    void deleteRulePackage(IRulePackage rulePackage);

    List<RulePackageCompilationError> checkCompilation(IRulePackage rulePackage);

    Boolean checkNameAvailability(String systemName);

    String exportRulePackageToXML(IRulePackage rulePackage);

    IRulePackage importRulePackageFromXML(String xml);
}
