/**
 * Sets the default XML namespace for this package's bound types.
 */
@XmlSchema(namespace = "http://cdpp-irap/IMPEX/v0.1")
package velriria.impex.v0;

import jakarta.xml.bind.annotation.XmlSchema;
