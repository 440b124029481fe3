package fr.meldator.irap.pt.client.controller.common;

/**
 * This is an abstract class, so a subclass cannot extend another class.
 */
public abstract class ISelectedItem
{
    /**
     * Interface générique à implémenter pour les composants listés dans le menu
     */
    abstract public void run();
}
