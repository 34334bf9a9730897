// The client functions the server calls by name: mvc.setProperty, mvc.showMessages and $View.
var mvc = (function () {
    var views = {};

    // A view is an object with the functions the server calls on it: activate() for a tab, sortColumn(column, direction) for a list.
    function registerView(name, view) {
        views[name] = view;
    }

    // Sets the field of the property to the value sent by the server (a bean value shows its labelValue or id).
    function setProperty(property, value) {
        var el = document.getElementById(property);
        if (!el || el.type === 'file') {
            return;
        }
        if (value !== null && typeof value === 'object' && !Array.isArray(value)) {
            value = value.labelValue != null ? value.labelValue : value.id;
        }
        value = value == null ? '' : value;
        if (el.type === 'checkbox') {
            el.checked = value === true || value === 'true';
        } else if ('value' in el) {
            el.value = value;
        } else {
            el.textContent = value;
        }
    }

    // Shows [{type, text, property?}] in #messages; a message of a property stands next to its field when the page has one.
    function showMessages(messages) {
        var box = document.getElementById('messages');
        document.querySelectorAll('.mvc-field-message').forEach(function (old) {
            old.remove();
        });
        box.innerHTML = '';
        (messages || []).forEach(function (message) {
            var el = message.property ? document.getElementById(message.property) : null;
            var line = document.createElement(el ? 'span' : 'div');
            line.className = 'message message-' + (message.type || 'info') + (el ? ' mvc-field-message' : '');
            line.textContent = message.text != null ? message.text : message.key;
            if (el) {
                el.parentNode.insertBefore(line, el.nextSibling);
            } else {
                box.appendChild(line);
            }
        });
    }

    window.$View = function (name) {
        return views[name];
    };

    return {setProperty: setProperty, showMessages: showMessages, registerView: registerView};
})();
