/*
 * Tracks which of four fixed price bands are chosen and turns them into a price range.
 * setOptionSelectedValue toggles bands so the chosen ones always form one unbroken run,
 * getMinPrice and getMaxPrice span that run, and getPriceTierForMixPanel maps a lower bound back
 * to its band label. The id getter returns 0 and the id setter stores nothing.
 */
package es.melrilio.model;

import android.content.Context;

import es.melrilio.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterPrice implements Serializable, FilterInterface {

    /**
     * Holds the chosen bands in the order they were picked; each band added touches one already
     * held, so the set is always contiguous.
     */
    private List<PriceTier> selectedPriceTiers = new ArrayList<PriceTier>();

    @Override
    public boolean hasSelectedOption() {
        return selectedPriceTiers != null && selectedPriceTiers.size() > 0;
    }

    @Override
    public String getSearchHint(Context context) {
        return "";
    }

    @Override
    public String getOptionName(Context context) {
        return context.getString(R.string.filter_product_price);
    }

    @Override
    public List<PriceTier> getOptionSelectedValue() {
        return selectedPriceTiers;
    }

    @Override
    public void setOptionSelectedValue(Object selectedValue) {
        // Arguments that are not a PriceTier, null included, leave the selection unchanged.
        if (selectedValue instanceof PriceTier) {
            PriceTier selectedPriceTier = (PriceTier) selectedValue;

            if (selectedPriceTiers != null && selectedPriceTiers.size() > 0) {
                // Picking a band already chosen clears the whole run rather than just that band,
                // so no gap can form; with FIRST, SECOND and THIRD chosen, picking SECOND leaves
                // nothing.
                if (selectedPriceTiers.contains(selectedPriceTier)) {
                    // If user is unselecting price tier, we delete the rest of
                    // the selected tiers
                    selectedPriceTiers.clear();
                } else {
                    // At either end getPrevious or getNext returns null, which the list never
                    // contains, so only the real neighbour counts. With SECOND chosen, picking
                    // THIRD adds it, while picking FOURTH replaces the selection with FOURTH
                    // alone.
                    if (selectedPriceTiers.contains(selectedPriceTier.getPrevious()) || selectedPriceTiers.contains(selectedPriceTier.getNext())) {
                        // User is trying to select an adjacent price tier, we
                        // keep the selection
                        selectedPriceTiers.add(selectedPriceTier);
                    } else {
                        // User is trying to select a price tier that is not
                        // adjacent, so we add it and delete the rest of the
                        // selected tiers
                        selectedPriceTiers.clear();
                        selectedPriceTiers.add(selectedPriceTier);
                    }
                }
            } else {
                // A fresh list is made because this branch also runs when the field is null, where
                // add would throw.
                selectedPriceTiers = new ArrayList<PriceTier>();
                selectedPriceTiers.add(selectedPriceTier);
            }
        }
    }

    @Override
    public Integer getOptionSelectedId() {
        // The price criterion has no id; this returns 0 and the setter below ignores its argument.
        return 0;
    }

    @Override
    public void setOptionSelectedId(Object selectedId) {
    }

    /**
     * Starts at the last band's lower bound, 150, and lowers it to the smallest lower bound
     * chosen; with SECOND and THIRD chosen that gives 40, and with none chosen it stays 150.
     */
    public Double getMinPrice() {
        Double minPrice = PriceTier.values()[PriceTier.values().length - 1].getMinPrice();

        if (selectedPriceTiers != null && selectedPriceTiers.size() > 0) {
            for (PriceTier selectedPrice : selectedPriceTiers) {
                if (minPrice.compareTo(selectedPrice.getMinPrice()) > 0) {
                    minPrice = selectedPrice.getMinPrice();
                }
            }
        }

        return minPrice;
    }

    public Double getMaxPrice() {
        // Starts at 0 and rises to the largest upper bound chosen; with SECOND and THIRD chosen
        // that gives 150, and with none chosen it stays 0.
        Double maxPrice = 0.0d;

        if (selectedPriceTiers != null && selectedPriceTiers.size() > 0) {
            for (PriceTier selectedPrice : selectedPriceTiers) {
                if (maxPrice.compareTo(selectedPrice.getMaxPrice()) < 0) {
                    maxPrice = selectedPrice.getMaxPrice();
                }
            }
        }

        return maxPrice;
    }

    /**
     * Get price tier string for MixPanel
     * 
     * @param minPrice
     * @return price tier string
     */
    public String getPriceTierForMixPanel(Double minPrice) {
        // Matches the exact lower bound, so only 1, 40, 70 or 150 find a label; 40 gives "Rank 2",
        // other values give null, and a null argument throws NullPointerException.
        for (PriceTier priceTier : PriceTier.values()) {
            if (priceTier.minPrice.compareTo(minPrice) == 0) {
                return priceTier.mixPanelProperty;
            }
        }

        return null;
    }

    /**
     * Four bands in ascending order, each upper bound equal to the next band's lower bound.
     * Adjacency and the starting value of getMinPrice come from declaration order, so reordering
     * the constants changes both.
     */
    public enum PriceTier {
        FIRST(1d, 40d, "Rank 1"), SECOND(40d, 70d, "Rank 2"), THIRD(70d, 150d, "Rank 3"), FOURTH(150d, 500d, "Rank 4");

        private Double minPrice;
        private Double maxPrice;
        private String mixPanelProperty;

        PriceTier(Double minPrice, Double maxPrice, String mixPanelProperty) {
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
            this.mixPanelProperty = mixPanelProperty;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public double getMaxPrice() {
            return maxPrice;
        }

        public PriceTier getNext() {
            // Returns null for the last band, FOURTH.
            return ordinal() < values().length - 1 ? values()[ordinal() + 1] : null;
        }

        public PriceTier getPrevious() {
            // Returns null for the first band, FIRST.
            return ordinal() > 0 ? values()[ordinal() - 1] : null;
        }
    }
}
