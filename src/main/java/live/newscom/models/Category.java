/*
 * Pairs a category name with an int selection flag; only the flag can change after construction,
 * through setIsSelected.
 */
package live.newscom.models;

public class Category {

    String name;
    int isSelected;

    public Category(String name, int isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
