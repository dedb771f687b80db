// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model;

public interface IRulePackage {

    String getSystemName();

    String getDisplayName();

    String getDescription();

    String getPreviousSystemName();

    String getRuleEngineInstanceName();

    String getState();
}
