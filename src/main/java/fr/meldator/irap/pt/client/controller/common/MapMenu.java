package fr.meldator.irap.pt.client.controller.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * Context menu built from a tree of Item; a leaf's action is looked up in the map on each click,
 * so actions can be registered after the menu is built.
 */
public class MapMenu extends ContextMenu {
    /**
     * Map linking Menu to Function.
     */
    private Map<Item, ISelectedItem> map = new HashMap<>();

    /**
     * Gets map.
     *
     * @return the map
     */
    public Map<Item, ISelectedItem> getMap() {
        return map;
    }

    /**
     * Adds all to the menu.
     *
     * @param items the items to add
     */
    public void addAll(final Collection<Item> items) {
        this.getItems().addAll(createGlobalContextMenu(items));
    }

    /**
     * Remove all existing items.
     */
    public void removeAll() {
        this.getItems().clear();
    }

    /**
     * Create menu from the fact that it had a child or not.
     *
     * @param items the item of the menu
     * @return the complete menu
     */
    private List<MenuItem> createGlobalContextMenu(final Collection<Item> items) {
        List<MenuItem> list = new ArrayList<>();
        for (final Item item : items) {
            // Items with children become submenus built recursively; only leaves get an action
            // handler.
            if (item.hasChild()) {
                Menu menu = new Menu(item.getName());
                menu.getItems().addAll(createGlobalContextMenu(item.getChild()));
                list.add(menu);
            } else {
                MenuItem menuItem = new MenuItem(item.getName());
                menuItem.setOnAction(new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent e) {
                        // A leaf with no entry in the map does nothing when clicked.
                        if (map.get(item) != null) {
                            map.get(item).run();
                        }
                    }
                });
                list.add(menuItem);
            }
        }
        return list;
    }

    /**
     * Get a Menu by it Text.
     *
     * @param text the menu text
     * @return the first occurrence of this menu
     */
    public Menu getMenu(final String text) {
        // Only top-level entries are scanned, and text is matched as a substring, so the first
        // entry whose text contains the given text wins.
        for (MenuItem item : this.getItems()) {
            if (item.getText().contains(text)) {
                // Precondition: the first matching entry must be a submenu, or the cast fails.
                return (Menu)item;
            }
        }
        return null;
    }

    /**
     * Get a MenuItem by it Text.
     *
     * @param text the menu item text
     * @return the first occurrence of this menu
     */
    public MenuItem getMenuItem(final String text) {
        for (MenuItem item : this.getItems()) {
            if (item.getText().contains(text)) {
                return item;
            }
        }
        return null;
    }
}
