/*
 * Holds edge appearance templates plus the edge legend's layout, and converts them to and from a
 * settings Network. getSettingsNetwork writes each selected template as a parallel edge between
 * two placeholder nodes. The template's realizer is copied onto the edge, and its visibility,
 * description and global flag go into edge attributes; the legend's visibility, position and width
 * become network attributes. setSettingsNetwork reads the same attribute names back, so both
 * methods must keep them in step. equalTo decides when two realizers count as the same template.
 */
package de.caldenia.templates;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class EdgeNetworkTemplateSettings extends NetworkTemplateSettings<EdgeRealizer> {

    public EdgeNetworkTemplateSettings() {
        super();
    }

    public EdgeNetworkTemplateSettings(Network net) {
        super(net);
    }

    @Override
    boolean equalTo(EdgeRealizer a, EdgeRealizer b) {

        boolean res = true;
        
        if( !(a instanceof EdgeRealizer && b instanceof EdgeRealizer)) {
            throw  new RuntimeException("Problem on comparing the templates.");
        }
        EdgeRealizer ea = a;
        EdgeRealizer eb = b;

        if( ea.getLineColor().getRGB() != eb.getLineColor().getRGB() ) {
            res = false;
        }

        else if( !ea.getLineType().equals(eb.getLineType()) ) {
            res = false;
        }

        return res;
    }



    /* ###################### Network <-> Legend Settings #######################  */

    @Override
    public final Network getSettingsNetwork(boolean global) {

        Network net = new DefaultNetwork();
        // The pre and post events bracket every change. The post event is fired in finally, so it
        // is sent even if building fails.
        net.fireNetworkModificationPreEvent("templates");

        try {
            Graph2D result = net.getGraph2D();
            AttributeManager edgeAttrMngr= net.getEdgeAttributeManager();
            AttributeInterface<Edge> teplate_vis_attr = (AttributeInterface<Edge>)edgeAttrMngr.createAttribute("Legend_Visibility", AttributeStructure.AttributeType.Binary);
            AttributeInterface<Edge> template_gl_attr = (AttributeInterface<Edge>)edgeAttrMngr.createAttribute("Global_Visibility", AttributeStructure.AttributeType.Binary);
            AttributeInterface<Edge> template_desc_attr = (AttributeInterface<Edge>)edgeAttrMngr.createAttribute("Legend_Description", AttributeStructure.AttributeType.Text);

            Node s = result.createNode();
            Node t = result.createNode();

            // When global is true, templates flagged global are written; otherwise templates
            // flagged local are. A template with both flags is written in either mode.
            for(EdgeRealizer template:templates) {
                if(global && getTemplateGlobal(template) || ( !global && getTemplateLocal(template))) {
                    Edge e = result.createEdge(s,t);
                    // The edge gets the result of createCopy, not the template instance itself.
                    result.setRealizer(e,template.createCopy());
                    teplate_vis_attr.setBool(e, getTemplateVisible(template));
                    template_desc_attr.set(e, getTemplateDescription(template));
                    template_gl_attr.setBool(e, getTemplateGlobal(template));
                }
            }


            AttributeStructureManager netAttrMngr =  net.getNetworkAttributeManager();
            NetworkAttribute vis = (NetworkAttribute)netAttrMngr.createAttribute("Legend_Visibility", AttributeStructure.AttributeType.Binary);
            vis.set(getDisplayLegend());
            NetworkAttribute posX = (NetworkAttribute)netAttrMngr.createAttribute("Legend_PosX", AttributeStructure.AttributeType.Integer);
            posX.set(this.posX);
            NetworkAttribute posY = (NetworkAttribute)netAttrMngr.createAttribute("Legend_PosY", AttributeStructure.AttributeType.Integer);
            posY.set(this.posY);
            NetworkAttribute width = (NetworkAttribute)netAttrMngr.createAttribute("Legend_Width", AttributeStructure.AttributeType.Integer);
            width.set(this.width);

        } finally {
            net.fireNetworkModificationPostEvent("templates");
        }

        return net;
    }

    @Override
    protected void setSettingsNetwork(Network templatesNetwork,boolean global) {

        Graph2D result = templatesNetwork.getGraph2D();
        AttributeManager edgeAttrMngr= templatesNetwork.getEdgeAttributeManager();

        AttributeInterface<Edge> template_vis_attr = (AttributeInterface<Edge>)edgeAttrMngr.getAttribute("Legend_Visibility");
        AttributeInterface<Edge> template_gl_attr =  (AttributeInterface<Edge>)edgeAttrMngr.getAttribute("Global_Visibility");
        AttributeInterface<Edge> template_desc_attr = (AttributeInterface<Edge>)edgeAttrMngr.getAttribute("Legend_Description");


        for(Edge e:result.getEdgeArray()) {
            EdgeRealizer realizer = result.getRealizer(e);
            // A missing description reads as "error", both for the lookup and for the stored text.
            // For a newly added template, the global flag ends up as stored on the edge, because
            // the later setTemplateGlobal call replaces the one taken from the parameter.
            if( addTemplate(realizer, template_desc_attr.getString(e,"error"))) {

                setTemplateLocal(realizer, !global);
                setTemplateGlobal(realizer, global);
                setTemplateVisible(realizer, template_vis_attr.getBool(e));
                setTemplateDescription(realizer,template_desc_attr.getString(e,"error"));
                setTemplateGlobal(realizer, template_gl_attr.getBool(e));

            } else { // Template has already been added. Modifying instead.
                // An equal template with the same description already exists. Only its local flag
                // and visibility change; its description and global flag stay as they were.
                EdgeRealizer template = getTemplate(realizer, template_desc_attr.getString(e,"error"));
                setTemplateLocal(template, !global);
                setTemplateVisible(template, template_vis_attr.getBool(e));
            }
        }


        AttributeStructureManager netAttrMngr = templatesNetwork.getNetworkAttributeManager();
        NetworkAttribute vis = (NetworkAttribute)netAttrMngr.getAttribute("Legend_Visibility");
        NetworkAttribute posXAttr = (NetworkAttribute)netAttrMngr.getAttribute("Legend_PosX");
        NetworkAttribute posYAttr = (NetworkAttribute)netAttrMngr.getAttribute("Legend_PosY");
        NetworkAttribute widthAttr = (NetworkAttribute)netAttrMngr.getAttribute("Legend_Width");

        // The position is taken only when both coordinates exist, while width is read on its own;
        // missing values keep the current ones. A missing Legend_Visibility turns the legend
        // display off.
        if( posXAttr != null && posYAttr != null) {
            posX = posXAttr.getInt();
            posY = posYAttr.getInt();
        }

        if(widthAttr!= null) {
            width = widthAttr.getInt();
        }

        boolean disp_Legend = false;
        if( vis != null ) {
            disp_Legend = vis.getBool();
        }

        // The template manager, if there is one, is told the new legend visibility before the
        // value is stored here.
        if( Mediator.getInstance().getTemplateManager() != null) {
            Mediator.getInstance().getTemplateManager().setEdgeLegend(disp_Legend,0,0);
        }

        setDisplayLegend(disp_Legend);
    }

}
