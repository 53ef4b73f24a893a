// Stand-in for the Paper 1.21.1 API (org.bukkit): only the members FenraLix calls, backed by the stand-in server.
package org.bukkit.attribute;

/** One attribute of one entity: a base value with no modifiers. */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return baseValue; }
}
