// Stand-in for the maker's rule manager service.
package org.ow2.jasmine.rules.manager.service;

public interface IDroolsManagerFactory {

    IDroolsManager getManager(String ruleEngineName);
}
