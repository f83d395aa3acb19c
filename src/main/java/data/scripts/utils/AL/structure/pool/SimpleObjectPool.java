package data.scripts.utils.AL.structure.pool;

import java.util.LinkedList;

public abstract class SimpleObjectPool<T> {
    protected LinkedList<T> objects = new LinkedList<>();
    protected int maxSize;

    /**
     * Fetches an object, either taken from the pool once it holds more than maxSize objects, or newly created and added to the pool.
     * @return object fetched
     */
    protected T fetchObject() {
        T object;
        // Objects are created until the list holds maxSize + 1. From then on each fetch reuses
        // the oldest and moves it to the end. With maxSize 2, fetches 1 to 3 create and fetch 4
        // reuses the first.
        if (objects.size() > maxSize){
            objects.addLast(object = objects.pollFirst());
        }else{
            object = createObject();
            objects.addLast(object);
        }
        return object;
    }


    /**
     * Constructor for {@link #fetchObject()}
     * @return object created
     */
    protected abstract T createObject();

    /**
     * Empties the pool.
     */
    public void cleanUp(){
        objects.clear();
    }
}
