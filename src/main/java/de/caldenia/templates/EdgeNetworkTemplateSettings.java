package de.caldenia.templates;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;

/**
 * Edge templates, keyed by their edge realizer, written to and read from a network.
 */
public class EdgeNetworkTemplateSettings extends NetworkTemplateSettings<O> {

    public EdgeNetworkTemplateSettings() {
        super();
    }

    public EdgeNetworkTemplateSettings(Network net) {
        super(net);
    }

    @Override
    boolean equalTo(O a, O b) {

        boolean res = true;
        
        if( !(a instanceof O && b instanceof O)) {
            throw  new RuntimeException("Problem on comparing the templates.");
        }
        O ea = a;
        O eb = b;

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

        // Builds a fresh network with one edge per selected template, all between the same two
        // nodes. Visibility, description and the global flag go into edge attributes; legend
        // visibility, position and width go into network attributes. The post event fires even
        // when building fails.
        Network net = new DefaultNetwork();
        net.fireNetworkModificationPreEvent("templates");

        try {
            V result = net.getGraph2D();
            AttributeManager edgeAttrMngr= net.getEdgeAttributeManager();
            AttributeInterface<d> teplate_vis_attr = (AttributeInterface<d>)edgeAttrMngr.createAttribute("Legend_Visibility", AttributeStructure.AttributeType.Binary);
            AttributeInterface<d> template_gl_attr = (AttributeInterface<d>)edgeAttrMngr.createAttribute("Global_Visibility", AttributeStructure.AttributeType.Binary);
            AttributeInterface<d> template_desc_attr = (AttributeInterface<d>)edgeAttrMngr.createAttribute("Legend_Description", AttributeStructure.AttributeType.Text);

            p s = result.createNode();
            p t = result.createNode();

            for(O template:templates) {
                // global selects the templates flagged global; otherwise those flagged local are
                // taken.
                if(global && getTemplateGlobal(template) || ( !global && getTemplateLocal(template))) {
                    d e = result.createEdge(s,t);
                    // A copy, so the template itself is not attached to this graph.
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

        // Reads what getSettingsNetwork writes, so the attribute names must match there. The three
        // edge attributes must exist; the network attributes are optional.
        V result = templatesNetwork.getGraph2D();
        AttributeManager edgeAttrMngr= templatesNetwork.getEdgeAttributeManager();

        AttributeInterface<d> template_vis_attr = (AttributeInterface<d>)edgeAttrMngr.getAttribute("Legend_Visibility");
        AttributeInterface<d> template_gl_attr =  (AttributeInterface<d>)edgeAttrMngr.getAttribute("Global_Visibility");
        AttributeInterface<d> template_desc_attr = (AttributeInterface<d>)edgeAttrMngr.getAttribute("Legend_Description");


        for(d e:result.getEdgeArray()) {
            O realizer = result.getRealizer(e);
            // A missing description falls back to "error".
            if( addTemplate(realizer, template_desc_attr.getString(e,"error"))) {

                // The stored Global_Visibility value set a few lines below replaces this global
                // flag.
                setTemplateLocal(realizer, !global);
                setTemplateGlobal(realizer, global);
                setTemplateVisible(realizer, template_vis_attr.getBool(e));
                setTemplateDescription(realizer,template_desc_attr.getString(e,"error"));
                setTemplateGlobal(realizer, template_gl_attr.getBool(e));

            } else { // Template has already been added. Modifying instead.
                // An equal template with the same description already exists. Only its local flag
                // and visibility change; its description and global flag stay as they were.
                O template = getTemplate(realizer, template_desc_attr.getString(e,"error"));
                setTemplateLocal(template, !global);
                setTemplateVisible(template, template_vis_attr.getBool(e));
            }
        }


        AttributeStructureManager netAttrMngr = templatesNetwork.getNetworkAttributeManager();
        NetworkAttribute vis = (NetworkAttribute)netAttrMngr.getAttribute("Legend_Visibility");
        NetworkAttribute posXAttr = (NetworkAttribute)netAttrMngr.getAttribute("Legend_PosX");
        NetworkAttribute posYAttr = (NetworkAttribute)netAttrMngr.getAttribute("Legend_PosY");
        NetworkAttribute widthAttr = (NetworkAttribute)netAttrMngr.getAttribute("Legend_Width");

        // The position is taken only when both coordinates are present.
        if( posXAttr != null && posYAttr != null) {
            posX = posXAttr.getInt();
            posY = posYAttr.getInt();
        }

        if(widthAttr!= null) {
            width = widthAttr.getInt();
        }

        // Without the attribute, the legend is hidden.
        boolean disp_Legend = false;
        if( vis != null ) {
            disp_Legend = vis.getBool();
        }

        if( Mediator.getInstance().getTemplateManager() != null) {
            Mediator.getInstance().getTemplateManager().setEdgeLegend(disp_Legend,0,0);
        }

        setDisplayLegend(disp_Legend);
    }

}
