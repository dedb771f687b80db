// Stand-in for the maker's org.ow2.kerneos.core.service.KerneosSimpleService: a marker for services a browser client calls.
package org.ow2.kerneos.core.service;

import java.io.Serializable;

public interface KerneosSimpleService extends Serializable {
}
