/*
 * An empty marker interface: it declares no methods.
 */
package fr.meldator.irap.pt.client.component;

public interface ICustomComponent
{
}
