/*
 * A JAXB-mapped tree node: a name plus child items, exposed through getChild as repeated child
 * elements.
 */
package fr.meldator.irap.pt.client.controller.common;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlType
public class Item
{
    private String name;
    /**
     * The list starts empty, so add and addAll can be called right after either constructor.
     */
    private List<Item> childs = new ArrayList<Item>();

    public Item()
    {
        super();
    }

    public Item(String name)
    {
        this();
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElement
    public List<Item> getChild()
    {
        return childs;
    }

    public void addAll(List<Item> childs)
    {
        this.childs.addAll(childs);
    }

    public void add(Item child)
    {
        this.childs.add(child);
    }

    public boolean hasChild()
    {
        // This returns false both for a null list and for an empty one.
        return childs == null ? false : !childs.isEmpty();
    }
}
