// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model.visual;

import java.util.ArrayList;
import java.util.List;

public class Rule implements IRule {

    private String name;
    private List<String> variables = new ArrayList<>();
    private List<ILHSElement> lhs = new ArrayList<>();
    private List<IRHSElement> rhs = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getVariables() {
        return variables;
    }

    public void setVariables(List<String> variables) {
        this.variables = variables;
    }

    public List<ILHSElement> getLHS() {
        return lhs;
    }

    public void setLHS(List<ILHSElement> lhs) {
        this.lhs = lhs;
    }

    public List<IRHSElement> getRHS() {
        return rhs;
    }

    public void setRHS(List<IRHSElement> rhs) {
        this.rhs = rhs;
    }
}
