// Stand-in for the maker's rule manager model.
package org.ow2.jasmine.rules.manager.model.visual;

public interface IRHSElement {
}
