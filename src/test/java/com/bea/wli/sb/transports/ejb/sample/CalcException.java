package com.bea.wli.sb.transports.ejb.sample;

/** The sample EJB's business exception. */
public class CalcException extends Exception
{
    public CalcException(String message)
    {
        super(message);
    }
}
