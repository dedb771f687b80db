// Stand-in for the maker's rule engine manager: keeps each engine's state and rule packages in memory.
package org.ow2.jasmine.rules.manager.service;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.jasmine.rules.manager.model.IRulePackage;
import org.ow2.jasmine.rules.manager.model.textual.ITextualRulePackage;
import org.ow2.jasmine.rules.manager.model.visual.IRule;
import org.ow2.jasmine.rules.manager.model.visual.IVisualRulePackage;

public class InMemoryDroolsManagerFactory implements IDroolsManagerFactory {

    private final Map<String, IDroolsManager> managers = new HashMap<>();

    public synchronized IDroolsManager getManager(String ruleEngineName) {
        return managers.computeIfAbsent(ruleEngineName, name -> new Manager());
    }

    private static class Manager implements IDroolsManager {

        private State state = State.STOPPED;
        private final Map<String, IRulePackage> packages = new LinkedHashMap<>();

        public void start() {
            state = State.RUNNING;
        }

        public void stop() {
            state = State.STOPPED;
        }

        public State getState() {
            return state;
        }

        public List<String> getDeployedPackagesNames() {
            return new ArrayList<>(packages.keySet());
        }

        public IRulePackage[] getRulePackages() {
            return packages.values().toArray(new IRulePackage[0]);
        }

        public IRulePackage getRulePackage(String systemName) {
            return packages.get(systemName);
        }

        public RulePackageSaveReport commitRulePackageChanges(IRulePackage rulePackage) {
            List<RulePackageCompilationError> errors = checkCompilation(rulePackage);
            if (errors.isEmpty()) {
                if (rulePackage.getPreviousSystemName() != null) {
                    packages.remove(rulePackage.getPreviousSystemName());
                }
                packages.put(rulePackage.getSystemName(), rulePackage);
            }
            return new RulePackageSaveReport(errors);
        }

        public void deleteRulePackage(IRulePackage rulePackage) {
            packages.remove(rulePackage.getSystemName());
        }

        public List<RulePackageCompilationError> checkCompilation(IRulePackage rulePackage) {
            List<RulePackageCompilationError> errors = new ArrayList<>();
            if (!(rulePackage instanceof ITextualRulePackage)) {
                for (IRule rule : ((IVisualRulePackage) rulePackage).getRules()) {
                    if (rule.getLHS().isEmpty()) {
                        errors.add(new RulePackageCompilationError("Rule " + rule.getName() + " has no condition"));
                    }
                }
            }
            return errors;
        }

        public Boolean checkNameAvailability(String systemName) {
            return !packages.containsKey(systemName);
        }

        public String exportRulePackageToXML(IRulePackage rulePackage) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (XMLEncoder encoder = new XMLEncoder(out)) {
                encoder.writeObject(rulePackage);
            }
            return out.toString(StandardCharsets.UTF_8);
        }

        public IRulePackage importRulePackageFromXML(String xml) {
            try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))) {
                return (IRulePackage) decoder.readObject();
            }
        }
    }
}
