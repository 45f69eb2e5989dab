package com.dallario.jspwiki.plugin.query;

import com.calsanix.jspwiki.ReferenceManager;
import com.calsanix.jspwiki.ReferenceManagerSpy;
import com.calsanix.jspwiki.TestEngine;
import com.calsanix.jspwiki.WikiEngine;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Each test gets a fresh engine and page graph from setUp. execute() writes the normalized
 * expression back into the "pages" entry of the map it is given, which checkParsing depends on.
 */
public class QueryPluginTest extends TestCase
{
    WikiEngine                    m_engine;
    ReferenceManager              m_referenceManager;
    private QueryPlugin           m_plugin;
    private Map<String, String>   m_params;

    public static void main(String[] args) {
        TestRunner.run(QueryPluginTest.class);
    }
    
    public void testExecuteNoPageParameter()
    {
        // An absent "pages" key and a key mapped to null must give the same message.
        Assert.assertEquals("Missing Parameter: 'pages'", m_plugin.execute(m_engine, m_params));
        m_params.put("pages", null);
        Assert.assertEquals("Missing Parameter: 'pages'", m_plugin.execute(m_engine, m_params));
    }

    public void testBracketParsing()
    {
        // Nested start bracket
        m_params.put("pages", "foo [some [more] bar");
        Assert.assertEquals("[]'s are nested.", m_plugin.execute(m_engine, m_params));

        // Extra closing bracket
        m_params.put("pages", "foo [some more]] bar");
        Assert.assertEquals("[]'s are mismatched.", m_plugin.execute(m_engine, m_params));

        // Unbalanced bracket
        m_params.put("pages", "foo [some more][ bar");
        Assert.assertEquals("[]'s are not balanced.", m_plugin.execute(m_engine, m_params));

        // No bracket at all
        m_params.put("pages", "Anything without brackets.");
        Assert.assertEquals("Page names must be surrounded by []'s.", m_plugin.execute(m_engine, m_params));
    }
    
    public void testParenthesisParsing()
    {
        m_params.put("pages", "foo ([page] more)) bar");
        Assert.assertEquals("()'s are mismatched.", m_plugin.execute(m_engine, m_params));
        
        m_params.put("pages", "foo ([page] more)( bar");
        Assert.assertEquals("()'s are not balanced.", m_plugin.execute(m_engine, m_params));
    }
    
    public void testExpressionParsing()
    {
        // Testing of parsing of expressions, they should all be converted to a standard
        // form, so we know what the evaluator is going to be running.
        String   STANDARD_FORM_TO_SPOKE_B = "(TO ([SpokeB]))";
        checkParsing(STANDARD_FORM_TO_SPOKE_B, "TO [SpokeB]");
        checkParsing(STANDARD_FORM_TO_SPOKE_B, "(TO [SpokeB])");
        checkParsing(STANDARD_FORM_TO_SPOKE_B, "TO ([SpokeB])");
        checkParsing(STANDARD_FORM_TO_SPOKE_B, "(TO ([SpokeB]))");
        // arbitrary number of bracketting
        checkParsing(STANDARD_FORM_TO_SPOKE_B, "((TO ([SpokeB])))");
        checkParsing(STANDARD_FORM_TO_SPOKE_B, "((TO (([SpokeB]))))");
        
        // Test that the evaluation order is as supplied in the expression
        // (no precedence used).
        String expectedForm = "([SpokeB] OR ([BranchB] AND ([Island] AND (NOT ([BranchB])))))";
        // With no precedence the parsed form nests to the right, so each operator takes everything
        // after it as its operand.
        checkParsing(expectedForm, "( [SpokeB] OR [BranchB] AND [Island] NOT [BranchB] )");
    }
    
    /**
     * Check that a user input expression gets parsed into a standardForm for evaluation.
     * The resulting parameterized "pages" expression is check for equality with the
     * supplied standardForm expression.
     * @param standardForm  The code is the format used to evaluate an expression 
     * @param userForm  The expression as input by a user.
     */
    private void checkParsing(String standardForm, String userForm)
    {
        m_params.put("pages", userForm);
        // The returned HTML is ignored here; only the standard form left in m_params is checked.
        m_plugin.execute(m_engine, m_params);
        String parsedForm = m_params.get("pages");
        Assert.assertEquals(standardForm, parsedForm);
    }
    
    public void testExpressionEvaluation()
    {
        String expected = "SpokeB";
        checkEvaluation(expected, "[SpokeB]");
        
        expected = "SpokeB";
        checkEvaluation(expected, "IS [SpokeB]");
        
        // Straight OR's
        expected = "SpokeB,SpokeA";
        checkEvaluation(expected, "[SpokeB] OR [SpokeA]");
        checkEvaluation(expected, "IS [SpokeB] OR [SpokeA]");
        checkEvaluation(expected, "IS ([SpokeB] OR [SpokeA])");
        checkEvaluation(expected, "IS [SpokeB] OR IS [SpokeA]");

        // "TO" relationships
        expected = "Hub";
        // Hub is the only page that refers to SpokeB.
        checkEvaluation(expected, "TO [SpokeB]");
        checkEvaluation(expected, "TO ([SpokeB])");
        checkEvaluation(expected, "(TO [SpokeB])");
        checkEvaluation(expected, "(TO ([SpokeB]))");
        // TO with single OR
        expected = "Hub,Tree";
        // The modifier covers the whole OR, so Tree is found because it refers to BranchB.
        checkEvaluation(expected, "TO [SpokeB] OR [BranchB]");
        checkEvaluation(expected, "(TO [SpokeB] OR [BranchB])");
        checkEvaluation(expected, "TO ([SpokeB] OR [BranchB])");
        checkEvaluation(expected, "(TO ([SpokeB] OR [BranchB]))");
        // TO with single AND
        expected = "Hub";
        // Hub is the only page that refers to both SpokeB and SpokeC.
        checkEvaluation(expected, "TO [SpokeB] AND [SpokeC]");
        checkEvaluation(expected, "(TO [SpokeB] AND [SpokeC])");
        checkEvaluation(expected, "TO ([SpokeB] AND [SpokeC])");
        checkEvaluation(expected, "(TO ([SpokeB] AND [SpokeC]))");                
        
        // "BY" relationships
        expected = "Rim";
        // SpokeB refers only to Rim.
        checkEvaluation(expected, "BY [SpokeB]");
        checkEvaluation(expected, "BY ([SpokeB])");
        checkEvaluation(expected, "(BY [SpokeB])");
        checkEvaluation(expected, "(BY ([SpokeB]))");
        // BY with single OR
        expected = "Rim,BranchB1,BranchB2,BranchB3";
        // Rim comes from SpokeB; BranchB1, BranchB2 and BranchB3 come from BranchB.
        checkEvaluation(expected, "BY [SpokeB] OR [BranchB]");
        checkEvaluation(expected, "(BY [SpokeB] OR [BranchB])");
        checkEvaluation(expected, "BY ([SpokeB] OR [BranchB])");
        checkEvaluation(expected, "(BY ([SpokeB] OR [BranchB]))");
        // BY with single AND
        expected = "Rim";
        // Rim is the only page that both SpokeA and Common refer to.
        checkEvaluation(expected, "BY [SpokeA] AND [Common]");
        checkEvaluation(expected, "(BY [SpokeA] AND [Common])");
        checkEvaluation(expected, "BY ([SpokeA] AND [Common])");
        checkEvaluation(expected, "(BY ([SpokeA] AND [Common]))");    
        
        // "NOT" relationships
        expected = "Island,Common,Hub,Tree,Rim,BranchB1,BranchB2,BranchB3";
        // NOT covers the rest of the expression. Hub and Tree refer to the six spokes and
        // branches, so the other eight of the fourteen pages remain.
        checkEvaluation(expected, "NOT BY [Hub] OR [Tree]");
        checkEvaluation(expected, "NOT BY ([Hub] OR [Tree])");
        checkEvaluation(expected, "(NOT BY [Hub] OR [Tree])");
        checkEvaluation(expected, "NOT (BY [Hub] OR [Tree])");
        checkEvaluation(expected, "NOT (BY ([Hub] OR [Tree]))");        
        checkEvaluation(expected, "(NOT (BY ([Hub] OR [Tree])))");
        
        // Typical language query
        expected = "Rim,Island";
        // BY [Common] gives Hub, Tree and Rim. NOT TO [SpokeB] drops Hub and NOT TO [BranchA]
        // drops Tree, which leaves Rim, and Island is added by the OR.
        checkEvaluation(expected,
                "(  (BY [Common]) AND (NOT TO [SpokeB]) AND (NOT TO [BranchA])  ) OR ( IS [Island] )");
    }

    public void testLaterFoundBugs()
    {
        // TO [SpokeA] gives Hub and BY [SpokeA] gives Rim. A modifier after OR starts its own
        // group and is not absorbed by the first modifier.
        String expected = "Hub,Rim";
        checkEvaluation(expected, "TO [SpokeA] OR BY [SpokeA]");
        checkEvaluation(expected, "(TO [SpokeA]) OR (BY [SpokeA])");
        checkEvaluation(expected, "((TO [SpokeA]) OR (BY [SpokeA]))");
    }

    public void testTermVariations()
    {
        String expected = "SpokeB";
        checkEvaluation(expected, "[SpokeB]");
    }
    
    public void testResultsAreRebuiltThirtySecondsAfterTheyWereBuilt() throws Exception
    {
        checkEvaluation("Common,SpokeA,SpokeB,SpokeC", "TO [Rim]");
        m_referenceManager.updateReferences("Island", Arrays.asList(new String[] {"Rim"}));
        // asked again within 30 s of the previous call, but 31 s after the set was built
        Thread.sleep(15500);
        checkEvaluation("Common,SpokeA,SpokeB,SpokeC", "TO [Rim]");
        Thread.sleep(15500);
        checkEvaluation("Common,Island,SpokeA,SpokeB,SpokeC", "TO [Rim]");
    }

    /**
     * Send the supplied "userQuery" to the query plugin (no user request) and get the html that
     * presents the results of the query.  Compare this to html representing the expected pages
     * found by the query and see if they are equal.
     * The html checked as output from the "execute" method makes the test less dependent upon the
     * internal workings of the QueryManager than if a list of query results was returned from the QueryManager.
     * 
     * @param expectedPages The pages expected to meet the search criteria.
     * @param userQuery The query to test.
     */
    private void checkEvaluation(String expectedPages, String userQuery)
    {
        // The expected HTML comes from the plugin's own processResultSet, so only the set of pages
        // matters and not its markup.
        m_params.put("pages", userQuery);
        String resultsHtml = m_plugin.execute(m_engine, m_params);
        String parsedForm = m_params.get("pages");
        // The TreeSet sorts the names, so the order in expectedPages, such as "SpokeB,SpokeA",
        // does not matter.
        String expectedHtml = m_plugin.processResultSet(m_engine, new TreeSet(Arrays.asList(expectedPages.split(","))));
        Assert.assertEquals(expectedHtml, resultsHtml);
    }
    
    protected void setUp() throws Exception
    {
        Properties props = new Properties();
        // The path is relative, so the tests must run from the directory that holds this file.
        FileInputStream in = new FileInputStream("test-jspwiki.properties");
        props.load(in);
        in.close();
        m_engine = new TestEngine(props);
        m_referenceManager = m_engine.getReferenceManager();

        // Pages must be registered before any execute() call, because evaluation reads this
        // reference manager.
        setupTestPages();
        
        m_plugin = new QueryPlugin();
        // A new map is needed for each test because execute() overwrites "pages".
        m_params = new HashMap<String, String>();
    }

    protected void tearDown() throws Exception
    {
    }
    
    /*
     * Describes a network of pages with specific interrelationships:
     *   Hub refers to SpokeA, SpokeB and SpokeC, which each refer to Rim.
     *   Tree refers to BranchA, BranchB and BranchC.
     *   BranchB refers to BranchB1, BranchB2 and BranchB3.
     *   Common refers to Hub, Tree and Rim.
     *   Island refers to nothing.
     */
    private void setupTestPages() 
    {
        List tempList;
        
        List spokeList = new ArrayList();
        spokeList.add("SpokeA");
        spokeList.add("SpokeB");
        spokeList.add("SpokeC");
        // Pages with no outgoing references (Rim, the branches, Island) are also registered.
        // Island appears in NOT results only because it is registered here.
        m_referenceManager.updateReferences("Hub", spokeList);
        
        tempList = new ArrayList();
        m_referenceManager.updateReferences("Rim", tempList);
        
        tempList = new ArrayList();
        tempList.add("Rim");
        Iterator iter = spokeList.iterator();
        while(iter.hasNext())
            m_referenceManager.updateReferences((String)iter.next(), tempList);

        List branchList = new ArrayList();
        branchList.add("BranchA");
        branchList.add("BranchB");
        branchList.add("BranchC");
        m_referenceManager.updateReferences("Tree", branchList);

        tempList = new ArrayList();
        iter = branchList.iterator();
        while(iter.hasNext())
            m_referenceManager.updateReferences((String)iter.next(), tempList);
        
        branchList = new ArrayList();
        branchList.add("BranchB1");
        branchList.add("BranchB2");
        branchList.add("BranchB3");
        m_referenceManager.updateReferences("BranchB", branchList);

        tempList = new ArrayList();
        iter = branchList.iterator();
        while(iter.hasNext())
            m_referenceManager.updateReferences((String)iter.next(), tempList);

        tempList = new ArrayList();
        tempList.add("Hub");
        tempList.add("Tree");
        tempList.add("Rim");
        m_referenceManager.updateReferences("Common", tempList);
        
        tempList = new ArrayList();
        m_referenceManager.updateReferences("Island", tempList);
        
        debugMaps();
    }

    private void debugMaps()
    {
        ReferenceManagerSpy spy = new ReferenceManagerSpy(m_engine);
        spy.getRefersTo();
        spy.getReferredBy();
    }
}
