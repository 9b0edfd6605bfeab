/*
 * Minimizes a weighted stress sum of weight·(|p1−p2|−distance)² over 2D positions of arbitrary
 * objects. Objects become Items the first time any method sees them, and terms come from
 * addStressTerm, setStressTerm or addDistanceToPointStressTerm. run repeatedly moves each free
 * item to the weighted mean of the points its terms aim at, until stress is tiny or stops
 * improving. clear resets items and terms, while clearStressFunction keeps the positions so that a
 * new function can start from them.
 */
package de.caldenia.visualization.layout.stressmajorization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Solves general stress functions using stress majorization.
 * <p>Use addStressTerm to add something to the stress function.
 * There should only be one stress term for every pair of items.
 */
public class StressMajorizationKernel {

    /**
     * Get the list of stress terms.
     * @return Copy of the list of stress terms.
     */
    public List<StressTerm> getStressTerms(){
        // The stored list itself is pruned, so overridden terms are gone for good and not only
        // from the returned copy.
        removeOverridenTerms();
        return new ArrayList<StressTerm>(stressTermList);
    }

    public double getStress(){
        return stress;
    }

    public double getStress(List<StressTerm> stressTerms){
        double stress = 0;
        for (StressTerm term : stressTerms){
            stress += getStress(term);
        }
        return stress;
    }

    public void addStressTerm(Object item1, Object item2, double distance, double weight){
        // Equal objects are ignored. Repeated calls for the same pair add separate terms that all
        // count.
        if (!item1.equals(item2)){
            StressTerm term = new StressTerm(getItem(item1), getItem(item2),distance,weight);
            stressTermList.add(term);
        }
    }

    /**
     * Stress term will override all previous stress terms with the same objects, i.e.
     * stress of all previous stress terms with same objects will not be considered.
     */
    public void setStressTerm(Object item1, Object item2, double distance, double weight){
        if (!item1.equals(item2)){
            StressTerm term = new StressTerm(getItem(item1), getItem(item2),distance,weight);
            term.override = true;
            stressTermList.add(term);
        } 
    }
    
    public void addDistanceToPointStressTerm(Object item1, double refPosX, double refPosY, double distance, double weight){
        // A fresh key object is created on each call, so each call adds a new fixed reference item
        // that stays until clear.
        Object item2 = new Object();
        Item refItem = getItem(item2);
        refItem.x = refPosX;
        refItem.y = refPosY;
        fixedItemSet.add(refItem);
        addStressTerm(item1, item2, distance, weight);
    }
    
    /**
     * Set item's position.
     * @param obj Any object
     */
    public void setPosition(Object obj, double posX, double posY){
        // An item that is never positioned stays at (0,0).
        Item item = getItem(obj);
        item.x=posX;
        item.y=posY;
    }
    
    /**
     * Set fixed status of item.
     * @param obj Any object
     */
    public void setFixed(Object obj, boolean fixed){
        if (fixed){
            fixedItemSet.add(getItem(obj));
        } else {
            fixedItemSet.remove(getItem(obj));
        }
    }

    public void setFixedXCoordinates(boolean fixedXCoordinates) {
        this.fixedXCoordinates = fixedXCoordinates;
    }

    public void setFixedYCoordinates(boolean fixedYCoordinates) {
        this.fixedYCoordinates = fixedYCoordinates;
    }

    /**
     * Run until termination condition is fulfilled.
     */
    public void run(){
        removeOverridenTerms(); // drop terms overridden by later setStressTerm calls
        initializeAdjacencies();
        stress = calculateStress();
        numberOfIterations = 0;
        double stressBeforeIteration = 0;
        // At least one iteration always runs, and the loop continues while stress exceeds 1e-5 and
        // the last step lowered it by at least epsilon times its previous value. For example, with
        // epsilon 1e-4, going from 100 to 99.995 gains 0.005 < 0.01, so the loop stops.
        do {
            stressBeforeIteration = stress;
            iteration();
            numberOfIterations++;
        } while (stress>1e-5 && (stressBeforeIteration-stress >= stressBeforeIteration*epsilon));
    }

    /**
     * Get x-position of item.
     * @param obj Any object
     * @return x-position
     */
    public double getX(Object obj){
        // Querying an unknown object registers it as a new item at (0,0).
        return getItem(obj).x;
    }
    
    /**
     * Get y-position of item.
     * @param obj Any object
     * @return y-position
     */
    public double getY(Object obj){
        return getItem(obj).y;
    }

    public void clear(){
        clearStressFunction();
        itemMap.clear();
        itemList.clear();
        fixedItemSet.clear();
    }

    public void clearStressFunction(){
        stressTermList.clear();
    }

    /**
     * Set termination criterion.
     * If the relative improvement compared to the stress of the last iteration
     * is less than the specified epsilon a termination condition is fulfilled
     * (default 0.0001).
     */
    public void setEpsilon(double epsilon){
        this.epsilon = epsilon;
    }

    public void debug(){
        System.out.println("Number of Items: " + itemList.size());
        System.out.println("Number of Terms: " + stressTermList.size());
    }

    public int getNumberOfIterations() {
        return numberOfIterations;
    }

    /**
     * Items are keyed by the object's equals and hashCode, and itemList keeps creation order,
     * which is the order iteration updates them in.
     */
    private Item getItem(Object obj){
        Item item = itemMap.get(obj);
        if (item==null){
            item = new Item();
            itemMap.put(obj, item);
            itemList.add(item);
        }
        return item;
    }

    /**
     * Each term is attached to both of its items, so it pulls on whichever end is being moved.
     */
    private void initializeAdjacencies(){
        for (Item item : itemList){
            item.termList = new ArrayList<StressTerm>(0);
        }
        for (StressTerm term : stressTermList){
            term.item1.termList.add(term);
            term.item2.termList.add(term);
        }
    }

    private double calculateStress(){
        double stress = 0;
        for (StressTerm term : stressTermList){
            stress += getStress(term);
        }
        return stress;
    }

    private double getStress(StressTerm term){
        double dist = getDistance(term.item1, term.item2);
        // For example, items 300 apart with target 200 and weight 1/40000 contribute 100²/40000 =
        // 0.25.
        return term.weight*(dist-term.distance)*(dist-term.distance);
    }

    private double getDistance(Item a, Item b){
        double dX = a.x-b.x;
        double dY = a.y-b.y;
        return Math.sqrt( dX*dX + dY*dY );
    }

    /**
     * Items are updated one at a time in place, so later items in the same sweep see earlier
     * items' new positions. Each term's target for the item lies at the term's distance from the
     * other item along their current direction. For example, item (3,4), other item (0,0) and
     * distance 10 give (6,8).
     */
    private void iteration() {
        for (Item item : itemList) {
            if (!fixedItemSet.contains(item)){
                double nx = 0;
                double ny = 0;
                double totalWeight = 0;
                for (StressTerm term : item.termList) {
                    // get other item
                    Item otherItem = term.item1;
                    if (otherItem==item){
                        otherItem = term.item2;
                    }
                    double xj = otherItem.x;
                    double yj = otherItem.y;
                    // determine position on circle
                    double xi, yi;
                    double distance = getDistance(item, otherItem);
                    if (distance!=0) {
                        xi = xj + term.distance * (item.x - otherItem.x) / distance;
                        yi = yj + term.distance * (item.y - otherItem.y) / distance;
                    } else {
                        // Coincident items have no direction, so one is drawn at random. The
                        // generator is seeded with 0, so a fresh kernel repeats the same choices
                        // on the same input.
                        double alpha = 2*Math.PI*random.nextDouble();
                        xi = xj + term.distance * Math.cos(alpha);
                        yi = yj + term.distance * Math.sin(alpha);
                    }
                    nx += term.weight * xi;
                    ny += term.weight * yi;
                    totalWeight += term.weight;
                }
                // An item with no terms or only zero weights keeps its position instead of
                // dividing by zero.
                if (totalWeight != 0) {
                    // These flags freeze one axis for every item, so items move only along the
                    // other axis.
                    if (!fixedXCoordinates){
                        item.x = nx / totalWeight;
                    }
                    if (!fixedYCoordinates){
                        item.y = ny / totalWeight;
                    }
                }
            }
        }
        stress = calculateStress();
    }

    /**
     * Terms are walked from newest to oldest, and once an override term for a pair has been seen
     * in either order, every older term of that pair is dropped. The override itself and terms
     * added after it survive, and the newest override wins. The kept terms are reversed back to
     * insertion order.
     */
    private void removeOverridenTerms(){
        HashMap<Item,Set<Item>> viewMap = new HashMap<Item, Set<Item>>();
        List<StressTerm> overrideTerms = new ArrayList<StressTerm>(stressTermList.size());
        ListIterator<StressTerm> lit = stressTermList.listIterator(stressTermList.size());
        while (lit.hasPrevious()){
            StressTerm stressTerm = lit.previous();
            if ((viewMap.containsKey(stressTerm.item1)) && (viewMap.get(stressTerm.item1).contains(stressTerm.item2)) //remove if already there
                || (viewMap.containsKey(stressTerm.item2)) && (viewMap.get(stressTerm.item2).contains(stressTerm.item1))) { //remove if opposite direction
                continue;
            } else {
                //in this case the stress term might not be overridden, so add it to override terms
                overrideTerms.add(stressTerm);
                if (stressTerm.override){
                    if (!viewMap.containsKey(stressTerm.item1)){
                        viewMap.put(stressTerm.item1, new HashSet<Item>(1));
                    }
                    viewMap.get(stressTerm.item1).add(stressTerm.item2);
                }
            }
        }
        stressTermList.clear();
        Collections.reverse(overrideTerms);
        stressTermList = overrideTerms;
    }


    public static class StressTerm {

        public StressTerm(Item item1, Item item2, double distance, double weight) {
            this.item1 = item1;
            this.item2 = item2;
            this.distance = distance;
            this.weight = weight;
        }

        private Item item1;
        private Item item2;
        private double distance = 0;
        private double weight = 0;
        private boolean override = false;

    }

    private static class Item {

        private double x = 0;
        private double y = 0;
        private List<StressTerm> termList;

    }

    private List<StressTerm> stressTermList = new ArrayList<StressTerm>();
    private Map<Object, Item> itemMap = new HashMap<Object, Item>();
    private List<Item> itemList = new ArrayList<Item>();
    private double stress;
    private double epsilon = 1e-4;
    private Random random = new Random(0);
    /**
     * Fixed items are never moved by iteration but still pull on the items they share terms with.
     */
    private Set<Item> fixedItemSet = new HashSet<Item>();
    private boolean fixedXCoordinates = false;
    private boolean fixedYCoordinates = false;
    private int numberOfIterations;

}
