/*
 * Command-line check of NT domain credentials: prompts for a domain controller, domain name, user
 * name and password on standard input, then tries an SMB logon through JCIFS and prints whether it
 * succeeded.
 */
package com.dallario.jspwiki.ntauth;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbSession;

public class JcifsDemo
{
    public static void main( String [] args )
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("Domain Controller?");
            String dcontoller = in.readLine();
            System.out.println("Domain Name?");
            String dname = in.readLine();
            System.out.println("Username?");
            String user = in.readLine();
            System.out.println("Password?");
            String pass = in.readLine();

            /* Exists and must be reachable. */
            UniAddress domainController = UniAddress.getByName(dcontoller);
            /* Always the domain name. */
            NtlmPasswordAuthentication authentication =
                new NtlmPasswordAuthentication(dname, user, pass);

            /* Throws exception on authentication failure */
            SmbSession.logon(domainController, authentication);

            // Reached only when logon returned without throwing.
            System.out.println("Sucessfully authenticated.");

        } catch (SmbAuthException sae) {
            // Catches only a rejected logon; it must come before the general handler, which prints
            // the stack trace of any other failure.
            System.out.println("Authentication failed.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
