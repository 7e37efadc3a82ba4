package com.bea.wli.sb.transports.ejb.sample;

/** The sample EJB's bean: the business methods that the EJB server stand-in runs. */
public class CalculatorBean
{
    public int add(int a, int b)
    {
        return a + b;
    }

    public String greet(String name)
    {
        return "Hello, " + name;
    }

    public int divide(int a, int b) throws CalcException
    {
        if (b == 0)
            throw new CalcException("division by zero");
        return a / b;
    }
}
