// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model.visual;

import java.util.ArrayList;
import java.util.List;

public class LogicalExpression implements ILHSElement {

    private String operator;
    private List<ILHSElement> operands = new ArrayList<>();

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<ILHSElement> getOperands() {
        return operands;
    }

    public void setOperands(List<ILHSElement> operands) {
        this.operands = operands;
    }
}
