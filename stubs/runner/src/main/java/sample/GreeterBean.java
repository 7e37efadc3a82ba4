/* The runner's sample EJB (bean): the business method that the stand-in EJB server runs. */
package sample;

public class GreeterBean
{
    public String greet(String name)
    {
        return "Hello, " + name + "! Your name has " + name.length() + " characters.";
    }
}
