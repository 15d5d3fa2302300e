package valroto;

/**
 * Nodo del árbol de unidades de un curso (una organización o un item del imsmanifest.xml).
 */
public class Unit {

    private String name;
    private String description;
    private Unit[] subUnits;
    // ficheros del recurso asociado (carpeta del SCO), null si no tiene
    private String[] resources;
    private String identifier;

    public Unit(String name, String description, Unit[] subUnits, String[] resources) {
        this.name = name;
        this.description = description;
        this.subUnits = subUnits;
        this.resources = resources;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Unit[] getSubUnits() {
        return subUnits;
    }

    public void setSubUnits(Unit[] subUnits) {
        this.subUnits = subUnits;
    }

    public String[] getResources() {
        return resources;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
