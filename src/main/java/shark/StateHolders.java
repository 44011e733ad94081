/*
 * Holds three process-wide static instances, two IdGenerator and one IdGenerator.Counter, created
 * at class load and returned by static getters.
 */
package shark;

public class StateHolders
{

    public static IdGenerator primaryHolder = new IdGenerator();
    public static IdGenerator secondaryHolder = new IdGenerator();
    public static IdGenerator.Counter thirdHolder = new IdGenerator.Counter();

    public static IdGenerator getPrimaryHolder()
    {
        return primaryHolder;
    }

    public static IdGenerator getSecondaryHolder()
    {
        return secondaryHolder;
    }

    public static IdGenerator.Counter getThirdHolder()
    {
        return thirdHolder;
    }

}
