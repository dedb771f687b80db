// Stand-in for the maker's rule manager service.
package org.ow2.jasmine.rules.manager.service;

public class RulePackageCompilationError {

    private final String message;

    public RulePackageCompilationError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
