// Stand-in for the host framework's form field.
package com.obmevan.share.processor.data_provider.forms;

import com.obmevan.share.processor.data_provider.Element;

public class ElementContainer implements Element
{
    private String _label;
    private Element _element;
    private boolean _required;
    private boolean _editable;

    private ElementContainer()
    {

    }

    public ElementContainer(final String $label, final Element $element, final boolean $required,
                            final boolean $editable)
    {
        _label = $label;
        _element = $element;
        _required = $required;
        _editable = $editable;
    }
}
